// Replacement for the sibling recruitment base app's question strategies by question type code (questiontype).
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

import java.util.Map;

public class QuestionContext {
    private static final Map<String, IQuestionHandlerStrategy> STRATEGIES = Map.of("1", new SingleChoiceQuestionStrategy(), "2", new SimpleAnswerQuestionStrategy());

    public static Map<String, IQuestionHandlerStrategy> getStrategyMap() { return STRATEGIES; }
}
